-- Esquema que usan VentasModel y DetalleVentasModel.
-- Carga: mariadb -u root < src/main/resources/schema.sql (se puede repetir).
CREATE DATABASE IF NOT EXISTS ventas CHARACTER SET utf8mb4;
USE ventas;

CREATE TABLE IF NOT EXISTS estatusventas (
    id INT PRIMARY KEY,
    descripcion VARCHAR(50) NOT NULL
);

INSERT IGNORE INTO estatusventas (id, descripcion) VALUES
    (1, 'Por confirmar'),
    (2, 'Vendida'),
    (3, 'Cancelada');

CREATE TABLE IF NOT EXISTS usuarios (
    id INT AUTO_INCREMENT PRIMARY KEY,
    nombre VARCHAR(100) NOT NULL,
    apellido1 VARCHAR(100) NOT NULL,
    apellido2 VARCHAR(100),
    usuario VARCHAR(50) NOT NULL,
    cedula VARCHAR(30)
);

CREATE TABLE IF NOT EXISTS clientes (
    id INT AUTO_INCREMENT PRIMARY KEY,
    nombre VARCHAR(100) NOT NULL,
    apellido1 VARCHAR(100) NOT NULL,
    apellido2 VARCHAR(100),
    cedula VARCHAR(30)
);

CREATE TABLE IF NOT EXISTS productoscategoria (
    id INT AUTO_INCREMENT PRIMARY KEY,
    categoria VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS productos (
    id INT AUTO_INCREMENT PRIMARY KEY,
    codigounicoproducto VARCHAR(50) NOT NULL,
    nombre VARCHAR(150) NOT NULL,
    categoriaid INT,
    stockactual INT NOT NULL DEFAULT 0
);

-- clientesid y usuarioatiendeid pueden quedar vacíos: 'Clientes Varios' y 'No identificado'.
CREATE TABLE IF NOT EXISTS ventas (
    id INT AUTO_INCREMENT PRIMARY KEY,
    clientesid INT,
    usuarioatiendeid INT,
    usuarioregistroid INT,
    usuariomarcovendidaid INT,
    usuariocanceloid INT,
    usuarioeditoid INT,
    estatusventasid INT NOT NULL DEFAULT 1,
    monto DECIMAL(12,2) NOT NULL DEFAULT 0,
    descuento DECIMAL(12,2) NOT NULL DEFAULT 0,
    fecharegistro DATETIME NOT NULL,
    fechamarcovendida DATETIME,
    fechacancelo DATETIME
);

-- productoid vacío: venta rápida, con su propia descripcion.
CREATE TABLE IF NOT EXISTS detalleventas (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ventaid INT NOT NULL,
    productoid INT,
    descripcion VARCHAR(255),
    cantidad INT NOT NULL DEFAULT 0,
    precio DECIMAL(12,2) NOT NULL DEFAULT 0
);
